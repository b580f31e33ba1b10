/*
 * Inflates every generated view binding once with a themed Robolectric context, so a layout that
 * lacks a view its binding requires, or holds it as another type, fails the test by throwing. One
 * inflater and one parent are shared by all calls, and no result is kept except where one nested
 * view is checked.
 */
package us.drabevan.screen;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.drabevan.screen.databinding.*;

/**
 * Each binding's inflate() finds every view it needs, with the types it casts to, or throws.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    /**
     * The calls run in sequence in one test, so the first binding that throws ends the test and
     * the later bindings are not reached.
     */
    @Test
    public void everyCompiledBindingInflatesItsLayout() {
        // Wrapping the application in the app theme lets the layouts resolve theme attributes
        // while they are inflated.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        ViewGroup parent = new FrameLayout(inflater.getContext());

        // With attachToRoot false, the parent only supplies layout params, and none of the
        // inflated views are added to it.
        ActivityMainBinding.inflate(inflater, parent, false);
        ActivityRecordBinding.inflate(inflater, parent, false);
        ActivitySettingsNewBinding.inflate(inflater, parent, false);
        ActivityTrimVideoBinding.inflate(inflater, parent, false);
        ActivityVideoPlayerBinding.inflate(inflater, parent, false);
        ActivityWatermarkNewBinding.inflate(inflater, parent, false);
        ActivityWizardBinding.inflate(inflater, parent, false);
        CountdownViewBinding.inflate(inflater, parent, false);
        CustomWatermarkPreferenceBinding.inflate(inflater, parent, false);
        FfmpegProgressBinding.inflate(inflater, parent, false);
        FloatingWidgetLayoutBinding.inflate(inflater, parent, false);
        FooterSubCellBinding.inflate(inflater, parent, false);
        LayoutFloatingWidgetBinding.inflate(inflater, parent, false);
        LayoutFloatingWidgetRemoveBinding.inflate(inflater, parent, false);
        ListCustomWatermarkBinding.inflate(inflater, parent, false);
        // Reaches through the included footer's binding to its available-space text view and
        // asserts it is non-null, which checks the nested include as well as the outer binding's
        // own views.
        assertNotNull(ListVideoCellBinding.inflate(inflater, parent, false).footerSubCell.tvListVideoFooterAvailableSpace);
        ListVideoFooterBinding.inflate(inflater, parent, false);
        NotificationBinding.inflate(inflater, parent, false);
        PermissionAlertDialogBinding.inflate(inflater, parent, false);
        PhFeaturesTableBinding.inflate(inflater, parent, false);
        PreferencePreferenceBinding.inflate(inflater, parent, false);
        PreferenceVersionBinding.inflate(inflater, parent, false);
        PremiumDialogBinding.inflate(inflater, parent, false);
        ProgressPleasewaitBinding.inflate(inflater, parent, false);
        RateDialogBinding.inflate(inflater, parent, false);
        SimpleDialogBinding.inflate(inflater, parent, false);
        UpdateDialogBinding.inflate(inflater, parent, false);
        ViewPreferenceListLanguageBinding.inflate(inflater, parent, false);
        ViewPreferenceListViewBinding.inflate(inflater, parent, false);
        ViewPreferenceListViewItemBinding.inflate(inflater, parent, false);
        WatermarkAlertDialogBinding.inflate(inflater, parent, false);
    }
}
