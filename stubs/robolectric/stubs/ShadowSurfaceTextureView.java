package stubs;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the compositor's part in TextureView, which Robolectric does not play: once the
 * view is laid out with a non-zero size, it gets a SurfaceTexture and its listener hears
 * onSurfaceTextureAvailable, as on a device.
 */
@Implements(TextureView.class)
public class ShadowSurfaceTextureView extends ShadowTextureView {

    @Implementation
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        TextureView view = (TextureView) realView;
        if (width > 0 && height > 0 && view.getSurfaceTexture() == null) {
            SurfaceTexture surface = new SurfaceTexture(false);
            ReflectionHelpers.setField(view, "mSurface", surface);
            if (view.getSurfaceTextureListener() != null) {
                view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, width, height);
            }
        }
    }
}
