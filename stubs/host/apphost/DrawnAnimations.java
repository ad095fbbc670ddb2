/*
 * Host stand-in (stubs/host, test source): the device's view animations of image views (the views
 * that spin, such as SwipeRefreshLayout's circle). Robolectric's ShadowView runs a view's Animation
 * on a timer of its own and clears it when it ends, but never calls the view's onAnimationEnd, which Android calls from the parent's draw of the frame that ends the animation
 * (SwipeRefreshLayout's spinner waits for that call before it tells the app to refresh). With this
 * shadow (job tests opt in with @Config(shadows = DrawnAnimations.class)) an animation runs as on a
 * device: AppHost draws each invalidated frame of the window on top, and the drawing advances and
 * ends the animation.
 */
package apphost;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(ImageView.class)
public class DrawnAnimations extends ShadowView {

    @Implementation
    @Override
    protected void setAnimation(Animation animation) {
        reflector(RealView.class, realView).setAnimation(animation);
    }

    @Implementation
    @Override
    protected void clearAnimation() {
        reflector(RealView.class, realView).clearAnimation();
    }

    @ForType(View.class)
    interface RealView {
        @Direct
        void setAnimation(Animation animation);

        @Direct
        void clearAnimation();
    }
}
