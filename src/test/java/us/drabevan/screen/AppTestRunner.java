package us.drabevan.screen;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.zipoapps.premiumhelper.PremiumHelper;

import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import us.drabevan.screen.helpers.PreferenceHelper;

/**
 * Robolectric runs every test in one JVM, while each test starts the app anew. After each test
 * this runner clears the static state that the app and its libraries keep for their process, so
 * that the next test's app starts as a new process would.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void afterTest(Method method) {
            super.afterTest(method);
            try {
                set(null, Singleton.class, "INSTANCE", null);
                set(null, PreferenceHelper.class, "INSTANCE", null);
                PremiumHelper.E = null;
                MyApplication.isForeground = false;
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
                set(owner, ProcessLifecycleOwner.class, "mStartedCounter", 0);
                set(owner, ProcessLifecycleOwner.class, "mResumedCounter", 0);
                set(owner, ProcessLifecycleOwner.class, "mPauseSent", true);
                set(owner, ProcessLifecycleOwner.class, "mStopSent", true);
                set(owner, ProcessLifecycleOwner.class, "mRegistry", new LifecycleRegistry(owner));
                Field initialized = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
                initialized.setAccessible(true);
                ((AtomicBoolean) initialized.get(null)).set(false);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        private static void set(Object target, Class<?> type, String name, Object value) throws ReflectiveOperationException {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        }
    }
}
