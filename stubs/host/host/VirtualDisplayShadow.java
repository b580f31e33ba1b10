// Stand-in for a device's virtual display (VirtualDisplay): while it lives it draws the screen into its surface, 30 pictures a second; Robolectric's draws nothing.
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.view.Display;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(VirtualDisplay.class)
public class VirtualDisplayShadow {
    @RealObject
    private VirtualDisplay display;
    private volatile boolean released;

    @Implementation
    protected void __constructor__(DisplayManagerGlobal global, Display display, IVirtualDisplayCallback token, Surface surface) {
        Shadow.invokeConstructor(VirtualDisplay.class, this.display, ClassParameter.from(DisplayManagerGlobal.class, global),
                ClassParameter.from(Display.class, display), ClassParameter.from(IVirtualDisplayCallback.class, token),
                ClassParameter.from(Surface.class, surface));
        // Unlike a device, which draws the display's content into its surface, this thread only
        // calls draw on the encoder registered for that surface in Phone.SURFACES, every 33 ms; a
        // surface with no such encoder, or one given later to setSurface, gets nothing.
        Thread screen = new Thread(() -> {
            while (!released) {
                MediaCodecShadow encoder = surface == null ? null : Phone.SURFACES.get(surface);
                if (encoder != null) {
                    encoder.draw(System.nanoTime());
                }
                try {
                    Thread.sleep(33);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (surface != null) {
                Phone.SURFACES.remove(surface);
            }
        }, "VirtualDisplay");
        screen.setDaemon(true);
        screen.start();
    }

    @Implementation
    protected void release() {
        released = true;
        reflector(VirtualDisplayReflector.class, display).release();
    }

    @ForType(VirtualDisplay.class)
    interface VirtualDisplayReflector {
        @Direct
        void release();
    }
}
