package unnamed;

/**
 * The shader filter FilterFactory gives effect 32783. Its shader comes from the native library;
 * the stand-in's pass-through shader reads no more than the basic uniforms, so it is fed those.
 */
public class MatrixShaderFilter extends BasicShaderFilter {
}
