package id.compro.compass;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * On the platform, setSelection leaves the selection listener to the next layout; Robolectric's spinner calls it
 * at once, which would run, e.g., the profile's province listener before the cities it filters are loaded.
 */
@Implements(AbsSpinner.class)
public class PlatformSpinnerShadow extends ShadowAbsSpinner {
    @RealObject
    private AbsSpinner spinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(Spinners.class, spinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface Spinners {
        @Direct
        void setSelection(int position);
    }
}
