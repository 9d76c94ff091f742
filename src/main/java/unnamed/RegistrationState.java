/*
 * Registration record of app id, auth and refresh tokens, fid, expiration, retry time and status.
 * It is built through the abstract Builder, whose concrete form here is
 * RegistrationStateImpl.Builder. The boolean helpers classify getStatus() against
 * RegistrationStore.Status values. defaultBuilder starts at ATTEMPT_MIGRATION with zero expiration
 * and retry time, and leaves the string fields to the caller.
 */
package unnamed;

public abstract class RegistrationState {
    public abstract String getAppId();

    public abstract String getAuthToken();

    public abstract String getFid();

    public abstract long getExpiration();

    public abstract String getRefreshToken();

    public abstract RegistrationStore.Status getStatus();

    public abstract long getRetryTime();

    public abstract Builder toBuilder();

    /**
     * Each call returns a new builder, so callers can set the id and token fields on it without
     * affecting other defaults.
     */
    public static Builder defaultBuilder() {
        RegistrationStateImpl.Builder builder = new RegistrationStateImpl.Builder();
        builder.setExpiration(0L);
        builder.setStatus(RegistrationStore.Status.ATTEMPT_MIGRATION);
        builder.setRetryTime(0L);
        return builder;
    }

    public boolean isRegisterError() {
        return getStatus() == RegistrationStore.Status.REGISTER_ERROR;
    }

    /**
     * Both NOT_GENERATED and ATTEMPT_MIGRATION count as needing registration, so a state built
     * straight from defaultBuilder answers true.
     */
    public boolean needsRegistration() {
        return getStatus() == RegistrationStore.Status.NOT_GENERATED || getStatus() == RegistrationStore.Status.ATTEMPT_MIGRATION;
    }

    public boolean isRegistered() {
        return getStatus() == RegistrationStore.Status.REGISTERED;
    }

    public boolean isUnregistered() {
        return getStatus() == RegistrationStore.Status.UNREGISTERED;
    }

    static {
        defaultBuilder().build();
    }

    /**
     * Every setter returns a Builder so calls can chain, and build produces the finished state.
     */
    public static abstract class Builder {
        public abstract RegistrationState build();

        public abstract Builder setAppId(String str);

        public abstract Builder setAuthToken(String str);

        public abstract Builder setExpiration(long j);

        public abstract Builder setFid(String str);

        public abstract Builder setRefreshToken(String str);

        public abstract Builder setRetryTime(long j);

        public abstract Builder setStatus(RegistrationStore.Status status);
    }
}
