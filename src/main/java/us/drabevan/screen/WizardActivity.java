/*
 * Runs a two-step setup wizard that swaps two preference fragments in one container and drives
 * them with a Previous and a Next button. currentStep, 1 or 2, is the shared state: the button
 * handlers read it, while showInitialStep and showStepTwo set it along with the Next text and
 * Previous visibility. Finishing from step two stores two wizard flags through PreferenceHelper,
 * opens MainActivity and closes this screen. Previous on step one just closes it.
 */
package us.drabevan.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import unnamed.ScreenRecorderHelper;

import us.drabevan.screen.helpers.PreferenceHelper;
import us.drabevan.screen.wizard.WizardStepOnePreferenceFragment;
import us.drabevan.screen.wizard.WizardStepTwoPreferenceFragment;

public class WizardActivity extends BaseActivity {
    public boolean stepComplete = false;
    /**
     * Step the buttons act on: with 1, Next moves to step two; with 2, Next completes the wizard.
     */
    public int currentStep = 1;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_wizard);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(false);
            actionbar.setDisplayShowHomeEnabled(false);
            actionbar.setTitle(R.string.setup_wizard);
        }

        showInitialStep();

        Button backButton = findViewById(R.id.btn_previous);
        if(backButton != null){
            backButton.setText(this.getString(R.string.previous));
            backButton.setOnClickListener(view -> {
                if(currentStep == 2) {
                    Button nextButton = findViewById(R.id.btn_nex);
                    // Re-enable Next in case it was disabled while on step two.
                    if(nextButton != null)
                        nextButton.setEnabled(true);
                    showInitialStep();
                    // showInitialStep can leave currentStep at 2 when the storage path is invalid;
                    // this assignment forces step 1 again when coming back this way.
                    currentStep = 1;
                    setPreviousButtonVisibility(View.INVISIBLE);
                } else {
                    finish();
                }
            });
        }

        Button nextButton = findViewById(R.id.btn_nex);
        if(nextButton != null){
            nextButton.setOnClickListener(view -> {
                // Next leaves step one for step two. On step two it finishes the wizard, records
                // that, and opens the main screen.
                if(currentStep == 1) {
                    showStepTwo(this);
                } else {
                    // Both flags are written before MainActivity starts.
                    PreferenceHelper.putBoolean(this, R.string.settings_key_start_wizard, true, false);
                    PreferenceHelper.putBoolean(this, R.string.settings_key_start_need_wizard, false);
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
            });
        }

    }

    public final void showInitialStep() {
        // With a valid storage path the wizard starts on step 1. Otherwise currentStep becomes 2
        // while the step-one fragment is still shown, so the first Next press completes the wizard
        // instead of opening step two.
        if(ScreenRecorderHelper.isStoragePathValid(this)){
            currentStep = 1;
            setNextButtonText(R.string.next);

            Button nextButton = findViewById(R.id.btn_nex);
            nextButton.setText(R.string.next);
        } else {
            currentStep = 2;
            setNextButtonText(R.string.next);
        }
        setPreviousButtonVisibility(View.INVISIBLE);

        try {
            // Commits are skipped on a closing or destroyed activity, where commit() can throw
            // IllegalStateException after state is saved; any other throw is logged instead of
            // crashing.
            if (!isFinishing() && !isDestroyed()) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.wizard_container, new WizardStepOnePreferenceFragment());
                ft.commit();
            } else {
                finish();
            }
        } catch (Throwable e){
            ScreenRecorderHelper.logError("ursdebug", e);
        }
    }

    /**
     * Sets the buttons and currentStep before the fragment swap, so the step is 2 even if the
     * commit is skipped or fails.
     */
    public static void showStepTwo(WizardActivity activity) {
        activity.setNextButtonText(R.string.next);
        activity.setPreviousButtonVisibility(View.VISIBLE);
        activity.currentStep = 2;

        try {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                FragmentManager fm = activity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.wizard_container, new WizardStepTwoPreferenceFragment());
                ft.commit();
            } else {
                activity.finish();
            }
        } catch (Throwable e){
            activity.getApplicationContext();
            ScreenRecorderHelper.logError("ursdebug", e);
        }
    }

    public final void setPreviousButtonVisibility(int visibility){
        View btnPrevious = findViewById((R.id.btn_previous));

        if(btnPrevious != null) {
            btnPrevious.setVisibility(visibility);
        }
    }

    public final void setNextButtonText(int str){
        Button nextButton = findViewById((R.id.btn_nex));

        if(nextButton != null) {
            nextButton.setText(str);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Closes the wizard for the home item; every item, home included, still goes to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
