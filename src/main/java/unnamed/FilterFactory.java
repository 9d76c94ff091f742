/*
 * Builds renderer objects for numeric filter ids and loads the bitmaps they use. createFilter is
 * the entry point. Most ids go through getDescriptor, which picks a ShaderFilterBase subclass by
 * id, pairs it with the string NativeUtils.b returns for that id, and wraps both in a FilterLayer.
 * A few ids instead get a ShaderFilter2 with a named texture, or a two-layer FilterChain built by
 * getDescriptorPair. An id with no class or no string yields null, so callers must check the
 * result.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.torsavia.videocore.filter.IdentifiedFilter;
import com.torsavia.videocore.filter.NativeUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FilterFactory {
    /**
     * Both callbacks ignore the time argument, so the resulting filter reports the same id and the
     * same params object at every timestamp.
     */
    public static GlitchEffectFilter createSource(final int filterId, final FilterParams filterParams) {
        return new GlitchEffectFilter(new EffectSource() {
            @Override
            public int getEffectType(final long time) {
                return filterId;
            }

            @Override
            public FilterParams getParams(final long time) {
                return filterParams;
            }
        });
    }

    public static IdentifiedFilter createFilter(final int filterId) {
        // The default branch is written first but only handles ids without their own case. For
        // example, id 4 reaches getDescriptor and becomes a FilterLayer around a
        // BasicShaderFilter, while id 5, which has no descriptor case, returns null.
        switch (filterId) {
            default: {
                final Pair2<String, ShaderFilterBase> descriptor = getDescriptor(filterId);
                IdentifiedFilter filterLayer;
                if (descriptor != null && descriptor.second != null) {
                    filterLayer = new FilterLayer(filterId, descriptor.second, descriptor.first);
                } else {
                    filterLayer = null;
                }
                return filterLayer;
            }
            // Ids 35, 1 and 19 skip getDescriptor and only need a non-null string; they differ in
            // the texture asset name and the boolean flag given to ShaderFilter2.
            case 35: {
                final String source = NativeUtils.b(filterId);
                if (source == null) {
                    return null;
                }
                return new ShaderFilter2(filterId, source, "glitch_leak.jpg", true);
            }
            case 1:
            case 19: {
                final String source = NativeUtils.b(filterId);
                if (source == null) {
                    return null;
                }
                return new ShaderFilter2(filterId, source, "glitch_noise.png", false);
            }
            case 32774: {
                // Layers keep the argument order, so the 20002 layer tuned below is index 0 and
                // the 32774 layer is index 1.
                final FilterLayer[] descriptorPair = getDescriptorPair(20002, 32774);
                if (descriptorPair == null) {
                    return null;
                }
                // The cast holds because getDescriptor maps 20002 to a ShaderFilter; the four
                // setters tune that first layer before it is chained.
                final ShaderFilter shaderFilter = (ShaderFilter) descriptorPair[0].getRenderer();
                shaderFilter.setSaturation(-35);
                shaderFilter.setExposure(-16);
                shaderFilter.setFadeAmount(26);
                shaderFilter.setWarmth(20);
                return new FilterChain(filterId, descriptorPair);
            }
            case 32770: {
                // The order is reversed compared with 32774: the requested id is the first layer
                // and 20001 the second.
                final FilterLayer[] descriptorPair = getDescriptorPair(32770, 20001);
                IdentifiedFilter filterChain;
                if (descriptorPair == null) {
                    filterChain = null;
                } else {
                    filterChain = new FilterChain(filterId, descriptorPair);
                }
                return filterChain;
            }
        }
    }

    /**
     * Splits the string for the id on commas and parses each piece, so "0.5,1,2" gives {0.5, 1.0,
     * 2.0}. A null string gives the single value {0.0}, and a piece that is not a number throws
     * NumberFormatException.
     */
    public static float[] getParams(final int filterId) {
        final String raw = NativeUtils.b(filterId);
        if (raw == null) {
            return new float[] { 0.0f };
        }
        final String[] split = raw.split(",");
        final float[] array = new float[split.length];
        for (int length = split.length, i = 0; i < length; ++i) {
            array[i] = Float.parseFloat(split[i]);
        }
        return array;
    }

    /**
     * Returns null when the id has no case here or when the string for the id is null. The shader
     * object is created before the string is fetched, so an unknown id never calls NativeUtils.b.
     */
    private static Pair2<String, ShaderFilterBase> getDescriptor(final int filterId) {
        ShaderFilterBase shaderFilterBase = null;
        switch (filterId) {
            case 4:
            case 7:
            case 10:
            case 11:
            case 14:
            case 16:
            case 18:
            case 21:
            case 22:
            case 24:
            case 30:
            case 31:
            case 37:
            case 39:
                shaderFilterBase = new BasicShaderFilter();
                break;

            case 32801:
            case 32802:
            case 32806: {
                shaderFilterBase = new BasicShaderFilter();
                break;
            }

            case 32800: {
                shaderFilterBase = new BasicShaderFilter();
                break;
            }

            case 32785: {
                shaderFilterBase = new DataUniformProgram();
                break;
            }

            case 32783: {
                shaderFilterBase = new MatrixShaderFilter();
                break;
            }

            case 32796:
            case 32797: {
                shaderFilterBase = new BasicShaderFilter();
                break;
            }

            case 32794: {
                shaderFilterBase = new BasicShaderFilter();
                break;
            }

            case 20002: {
                shaderFilterBase = new ShaderFilter();
                break;
            }

            case 20001:
            case 32770:
            case 32774:
            case 32804: {
                shaderFilterBase = new ExtendedShaderFilter();
                break;
            }

            case 32793: {
                shaderFilterBase = new ExtendedShaderFilter();
                break;
            }

            case 32788:
            case 32791: {
                shaderFilterBase = new BasicShaderFilter();
                break;
            }

            case 32780:
            case 32777:
            case 32776:
            case 32781:
            case 32771: {
                shaderFilterBase = new BasicShaderFilter();
                break;
            }

            case 27:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44: {
                shaderFilterBase = new ExtendedShaderFilter();
                break;
            }
        }
        if (shaderFilterBase == null) {
            return null;
        }
        final String source = NativeUtils.b(filterId);
        if (source == null) {
            return null;
        }
        return new Pair2<String, ShaderFilterBase>(source, shaderFilterBase);
    }

    /**
     * Both descriptors must resolve or null is returned and no layer is built; on success the
     * array has exactly two layers, first id then second.
     */
    private static FilterLayer[] getDescriptorPair(final int firstId, final int secondId) {
        final Pair2<String, ShaderFilterBase> descriptor = getDescriptor(firstId);
        final Pair2<String, ShaderFilterBase> secondDescriptor = getDescriptor(secondId);
        if (descriptor != null && secondDescriptor != null && descriptor.second != null && secondDescriptor.second != null) {
            return new FilterLayer[]{new FilterLayer(firstId, descriptor.second, descriptor.first), new FilterLayer(secondId, secondDescriptor.second, secondDescriptor.first)};
        }
        return null;
    }

    // Negative ids read a plain asset; otherwise the stream is wrapped with the key for the id,
    // and bit 0x20000 selects a file path instead of an asset.
    public static Bitmap loadBitmap(final String path, final int id) {
        // Declared outside the try so the finally block can close whichever stream was opened,
        // including when decoding fails.
        InputStream open = null;
        try {
            if (id < 0) {
                open = CollageMakerApplication.getContext().getAssets().open(path);
            } else if ((id & 0x20000) > 0) {
                open = new KeyedInputStream(new FileInputStream(path), NativeUtils.a(id));
            } else {
                open = new KeyedInputStream(CollageMakerApplication.getContext().getAssets().open(path), NativeUtils.a(id));
            }
            // BitmapFactory.decodeStream returns null when the data cannot be decoded, so a null
            // result can mean unreadable data as well as the failures caught below.
            return BitmapFactory.decodeStream(open);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        catch (OutOfMemoryError outOfMemoryError) {
            return null;
        }
        finally {
            if (open != null) {
                try {
                    open.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Tests bit 0x8000 (32768): 32774 (0x8006) gives true and 35 gives false.
     */
    public static boolean hasFlag(final int flags) {
        return (flags & 0x8000) > 0;
    }
}
