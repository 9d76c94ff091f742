/*
 * A 3x3 convolution whose strength J, default 1, scales every kernel weight except the fixed
 * center of 1; e() re-applies it once the program exists.
 */
package jp.co.cyberagent.android.gpuimage;

public class z extends q {
    private float J = 1.0f;

    @Override
    public void a(float intensity) {
        b(a((int) intensity, 0.0f, 4.0f));
    }

    // Builds the 3x3 emboss kernel scaled by the strength.
    public void b(float strength) {
        // With J = 1 the rows are -2,-1,0 / -1,1,1 / 0,1,2.
        this.J = strength;
        float[] flag = new float[9];
        flag[0] = -2.0f * this.J;
        flag[1] = -this.J;
        flag[2] = 0.0f;
        flag[3] = -this.J;
        flag[4] = 1.0f;
        flag[5] = this.J;
        flag[6] = 0.0f;
        flag[7] = this.J;
        flag[8] = this.J * 2.0f;
        b(flag);
    }

    public void e() {
        super.e();
        b(this.J);
    }
}
