/*
 * Declares the calls of a Custom Tabs service over Binder and gives a server-side stub that
 * decodes incoming transactions. Each call is identified by a transaction code. onTransact checks
 * the interface descriptor, then reads the arguments in the fixed order the caller wrote them. It
 * calls the matching abstract method, which a subclass supplies, then writes a no-exception marker
 * followed by the result. Changing any code, or the order of reads, breaks compatibility with
 * existing callers.
 */
package unnamed;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface CustomTabsServiceInterface extends IInterface {
    boolean warmup(long j);

    boolean newSession(CustomTabsCallback callback);

    boolean mayLaunchUrl(CustomTabsCallback callback, int i, Uri data, Bundle extras);

    boolean validateRelationship(CustomTabsCallback callback, Uri origin);

    boolean mayLaunchUrlWithExtras(CustomTabsCallback callback, Uri url, Bundle extras, List<Bundle> otherLikelyBundles);

    int sendMessage(CustomTabsCallback callback, String message, Bundle channel);

    Bundle extraCommand(String commandName, Bundle args);

    boolean updateVisuals(CustomTabsCallback callback, Bundle bundle);

    abstract class CustomTabsServiceStub extends Binder implements CustomTabsServiceInterface {

        /**
         * Used both to register this binder and to check each incoming transaction.
         * enforceInterface throws SecurityException when a caller's token does not match.
         */
        private static final String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";

        /**
         * These numbers are the wire protocol, so they must stay equal to the codes the calling
         * side sends.
         */
        static final int TRANSACTION_extraCommand = 5;
        static final int TRANSACTION_mayLaunchUrl = 9;
        static final int TRANSACTION_mayLaunchUrlWithExtras = 4;
        static final int TRANSACTION_newSession = 3;
        static final int TRANSACTION_sendMessage = 8;
        static final int TRANSACTION_updateVisuals = 6;
        static final int TRANSACTION_validateRelationship = 7;
        static final int TRANSACTION_warmup = 2;

        public CustomTabsServiceStub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process, so their calls skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // i is the 0/1 encoding of a boolean result. Every case returns, so it starts at 0 on
            // each call.
            int i = 0;
            Uri b;
            Bundle extras;
            boolean val;
            switch (code) {
                // This descriptor query is answered without enforceInterface, because the caller
                // is asking which interface this is.
                case INTERFACE_TRANSACTION /*1598968902*/:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_warmup /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    val = warmup(data.readLong());
                    reply.writeNoException();
                    if (val) {
                        i = 1;
                    }
                    reply.writeInt(i);
                    return true;
                case TRANSACTION_newSession /*3*/:
                    data.enforceInterface(DESCRIPTOR);
                    // asInterface wraps the received binder so that callbacks can be made to the
                    // caller.
                    val = newSession(CustomTabsCallback.CustomTabsCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    if (val) {
                        i = 1;
                    }
                    reply.writeInt(i);
                    return true;
                case TRANSACTION_mayLaunchUrlWithExtras /*4*/:
                    data.enforceInterface(DESCRIPTOR);
                    CustomTabsCallback a = CustomTabsCallback.CustomTabsCallbackStub.asInterface(data.readStrongBinder());
                    // A nullable parcelable is preceded by an int flag: nonzero means the object
                    // follows, and 0 means null with nothing more to read.
                    if (data.readInt() != 0) {
                        b = Uri.CREATOR.createFromParcel(data);
                    } else {
                        b = null;
                    }
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    // The list of likely bundles is read last, matching its place in the parcel.
                    val = mayLaunchUrlWithExtras(a, b, extras, data.createTypedArrayList(Bundle.CREATOR));
                    reply.writeNoException();
                    if (val) {
                        i = 1;
                    }
                    reply.writeInt(i);
                    return true;
                case TRANSACTION_extraCommand /*5*/:
                    data.enforceInterface(DESCRIPTOR);
                    String readString = data.readString();
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    Bundle extraCommand = extraCommand(readString, extras);
                    reply.writeNoException();
                    if (extraCommand != null) {
                        reply.writeInt(1);
                        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE. The leading 1 tells the caller
                        // a bundle follows, and 0 means null.
                        extraCommand.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_updateVisuals /*6*/:
                    data.enforceInterface(DESCRIPTOR);
                    CustomTabsCallback a2 = CustomTabsCallback.CustomTabsCallbackStub.asInterface(data.readStrongBinder());
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    val = updateVisuals(a2, extras);
                    reply.writeNoException();
                    if (val) {
                        i = 1;
                    }
                    reply.writeInt(i);
                    return true;
                case TRANSACTION_validateRelationship /*7*/:
                    data.enforceInterface(DESCRIPTOR);
                    CustomTabsCallback a3 = CustomTabsCallback.CustomTabsCallbackStub.asInterface(data.readStrongBinder());
                    if (data.readInt() != 0) {
                        b = Uri.CREATOR.createFromParcel(data);
                    } else {
                        b = null;
                    }
                    val = validateRelationship(a3, b);
                    reply.writeNoException();
                    if (val) {
                        i = 1;
                    }
                    reply.writeInt(i);
                    return true;
                case TRANSACTION_sendMessage /*8*/:
                    data.enforceInterface(DESCRIPTOR);
                    CustomTabsCallback a4 = CustomTabsCallback.CustomTabsCallbackStub.asInterface(data.readStrongBinder());
                    String readString2 = data.readString();
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    int sendMessage = sendMessage(a4, readString2, extras);
                    reply.writeNoException();
                    // This result is already an int, so it is written as is rather than mapped to
                    // 0/1.
                    reply.writeInt(sendMessage);
                    return true;
                case TRANSACTION_mayLaunchUrl /*9*/:
                    data.enforceInterface(DESCRIPTOR);
                    CustomTabsCallback a5 = CustomTabsCallback.CustomTabsCallbackStub.asInterface(data.readStrongBinder());
                    // This int comes before the Uri flag, so the reads must stay in this order.
                    int readInt = data.readInt();
                    if (data.readInt() != 0) {
                        b = Uri.CREATOR.createFromParcel(data);
                    } else {
                        b = null;
                    }
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    val = mayLaunchUrl(a5, readInt, b, extras);
                    reply.writeNoException();
                    if (val) {
                        i = 1;
                    }
                    reply.writeInt(i);
                    return true;
                default:
                    // Unknown codes fall through to Binder, which handles its standard
                    // transactions and returns false for any other code.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder, so it returns itself.
            return this;
        }
    }
}
