/*
 * Groups several view animators so they can be configured and started as one unit, with one
 * listener for the whole group. Animators are collected with add or chain, and the shared
 * duration, interpolator and listener are stored. All of these are applied to every animator when
 * begin runs, and the animators are started in the order they were added. When a listener is set,
 * an inner adapter merges the per-view callbacks into one start and one end event. After the last
 * animator ends, it clears the started flag so the set can be begun again.
 */
package animation;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import java.util.ArrayList;

public class AnimationSet {
    /**
     * True from begin until the last animator ends or cancel runs; while it is true, add and the
     * setters are ignored and begin returns at once.
     */
    private boolean started;

    public AnimationSet add(ViewPropertyAnimatorCompat animator) {
        if (!started) {
            animators.add(animator);
        }
        return this;
    }
    /**
     * A negative value means begin leaves each animator's own duration unchanged.
     */
    private long duration = -1;

    /**
     * Delays the second animator until the first one finishes: a first delay of 100 with a
     * duration of 300 gives the second a delay of 400. The delay uses the first animator's
     * duration at the time of this call, so a later setDuration does not change it.
     */
    public AnimationSet chain(ViewPropertyAnimatorCompat animator1, ViewPropertyAnimatorCompat animator2) {
        animators.add(animator1);
        animator2.setStartDelay(animator1.getStartDelay() + animator1.getDuration());
        animators.add(animator2);
        return this;
    }

    // duration : select -1 for default duration.
    public AnimationSet setDuration(long duration) {
        if (!started) {
            this.duration = duration;
        }
        return this;
    }

    private Interpolator interpolator;

    public AnimationSet setInterpolator(Interpolator interpolator) {
        if (!started) {
            this.interpolator = interpolator;
        }
        return this;
    }

    ViewPropertyAnimatorListener listener;

    public AnimationSet setListener(ViewPropertyAnimatorListener listener) {
        if (!started) {
            this.listener = listener;
        }
        return this;
    }

    public void begin() {
        if (started) return;

        // Shared settings are written into each animator just before it starts, so they override
        // anything set on the animator earlier.
        for (ViewPropertyAnimatorCompat animator : animators) {
            if (duration >= 0) {
                animator.setDuration(duration);
            }

            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }

            // The shared adapter is installed only when a listener is set; otherwise the animators
            // report to nobody.
            if (listener != null) {
                animator.setListener(animatorListener);
            }

            animator.start();
        }

        started = true;
    }

    /**
     * One adapter instance receives the callbacks from every animator in the set and turns them
     * into single set-level events.
     */
    private final ViewPropertyAnimatorListenerAdapter animatorListener
            = new ViewPropertyAnimatorListenerAdapter() {
        // Number of animators that have reported their end in the current run.
        private int count = 0;
        private boolean started = false;

        @Override
        public void onAnimationStart(View view) {
            // Only the first start among the animators reaches the outer listener; it gets a null
            // view because the set can span several views.
            if (started) return;
            started = true;
            if (listener != null) {
                listener.onAnimationStart(null);
            }
        }

        @Override
        public void onAnimationEnd(View view) {
            count++;
            // The set counts as finished only when every animator in the list has ended, for
            // example after the third end in a set of three.
            if (count == animators.size()) {
                if (listener != null) {
                    listener.onAnimationEnd(null);
                }
                reset();
            }
        }

        // Clears the adapter's own counters and the outer started flag, so a later begin starts a
        // fresh run.
        void reset() {
            count = 0;
            started = false;
            AnimationSet.this.reset();
        }
    };

    void reset() {
        started = false;
    }

    /**
     * Filled by add and chain; begin and cancel go through it in insertion order.
     */
    final ArrayList<ViewPropertyAnimatorCompat> animators
            = new ArrayList<ViewPropertyAnimatorCompat>();

    public void cancel() {
        // Has no effect before begin; afterwards it cancels every animator and allows the set to
        // be configured and begun again.
        if (!started) return;

        for (ViewPropertyAnimatorCompat animator : animators) {
            animator.cancel();
        }

        started = false;
    }
}
