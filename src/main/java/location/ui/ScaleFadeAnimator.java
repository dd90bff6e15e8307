/*
 * Scales a view between 1 and maxScale, and optionally fades it between minAlpha and 1, both
 * driven by one progress value from 0 (off) to 1 (on). animateTo either jumps straight to the
 * target through setProgress or starts a TimeAnimator. The timer's onTimeUpdate eases progress
 * from its current value to the target over durationMs. When alpha is enabled, a
 * ViewPropertyAnimator fades alpha alongside. Because progress is kept between calls, a reversed
 * animation starts from wherever the last one stopped.
 */
package location.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class ScaleFadeAnimator implements TimeAnimator.TimeListener {
    private ViewPropertyAnimator alphaAnimator;
    private final Interpolator interpolator;
    public float minAlpha;
    private float progress;
    private float progressDelta;
    private final float scaleRange;
    private float startProgress;
    private final TimeAnimator timer;
    private final View view;
    private final int durationMs;
    public boolean alphaEnabled = false;

    public ScaleFadeAnimator(View view, float maxScale, int durationMs) {
        this.minAlpha = 0.8f;
        this.progress = 0.0f;
        TimeAnimator timeAnimator = new TimeAnimator();
        this.timer = timeAnimator;
        this.view = view;
        this.durationMs = durationMs;
        // For maxScale 1.2 the range is 0.2, so progress 0.5 gives a scale of 1.1.
        this.scaleRange = maxScale - 1.0f;
        this.interpolator = new AccelerateDecelerateInterpolator();
        timeAnimator.setTimeListener(this);
    }

    public void animateTo(boolean isOn, boolean skipAnim) {
        cancelAnimation();
        float newProgress = isOn ? 1.0f : 0.0f;
        // With minAlpha 0.8, on gives alpha 1.0 and off gives 0.8.
        float newAlpha = this.minAlpha + ((1.0f - this.minAlpha) * newProgress);
        if (this.alphaAnimator != null) {
            this.alphaAnimator.cancel();
        }
        if (skipAnim) {
            setProgress(newProgress);
            if (this.alphaEnabled) {
                this.view.setAlpha(newAlpha);
                return;
            }
            return;
        }
        // When progress already equals the target, no timer or alpha animation starts.
        if (this.progress != newProgress) {
            this.startProgress = this.progress;
            this.progressDelta = newProgress - this.progress;
            // Restarting the TimeAnimator resets totalTime to zero, so every animation runs the
            // full duration, even over a shorter distance.
            this.timer.start();
            if (this.alphaEnabled) {
                this.alphaAnimator = this.view.animate();
                this.alphaAnimator.alpha(newAlpha);
                this.alphaAnimator.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ScaleFadeAnimator.this.alphaAnimator = null;
                    }
                });
            }
        }
    }

    public void setProgress(float v) {
        this.progress = v;
        float scale = 1.0f + (this.scaleRange * v);
        this.view.setScaleX(scale);
        this.view.setScaleY(scale);
        if (this.alphaEnabled) {
            this.view.setAlpha(this.minAlpha + (v * (1.0f - this.minAlpha)));
        }
    }

    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
        float nextProgress;
        // With durationMs 300 and totalTime 150, raw progress is 0.5, and the
        // accelerate-decelerate curve keeps it at 0.5, so progress lands halfway between
        // startProgress and the target. Once totalTime reaches the duration, the value is clamped
        // to 1 and the timer ends.
        if (totalTime >= this.durationMs) {
            nextProgress = 1.0f;
            this.timer.end();
        } else {
            nextProgress = (float) (totalTime / (double) this.durationMs);
        }
        float i = nextProgress;
        if (this.interpolator != null) {
            i = this.interpolator.getInterpolation(i);
        }
        setProgress(this.startProgress + (this.progressDelta * i));
    }

    private void cancelAnimation() {
        // Ending the timer stops further onTimeUpdate calls and leaves progress where the last
        // update put it.
        this.timer.end();
    }
}
