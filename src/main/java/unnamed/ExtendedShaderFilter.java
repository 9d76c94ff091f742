package unnamed;

/**
 * The shader filter FilterFactory gives the line, VCR, neon, wave, pixel and grid effects. Their
 * shaders come from the native library; the stand-in's pass-through shader reads no more than the
 * basic uniforms, so it is fed those.
 */
public class ExtendedShaderFilter extends BasicShaderFilter {
}
