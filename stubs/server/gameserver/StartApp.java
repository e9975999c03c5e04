// Starts the program as Android's launcher would, under Robolectric (its host here): the game
// server stand-in, then App and SplashActivity, letting the main looper and the clock run, and
// following each screen that starts the next. It prints what each screen shows; it asserts nothing.
// Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package gameserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirodor.watchdogs2.R;
import com.mirodor.watchdogs2.activities.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GameServer.ensureStarted(RuntimeEnvironment.getApplication().getString(R.string.server_url));
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int shown = 0; screen != null && shown < 5; shown++) {
            print(screen);
            Intent next = null;
            for (int waited = 0; next == null && waited < 40; waited++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            screen = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        for (String text : visibleTexts(screen.getWindow().getDecorView())) texts.append("\n   ").append(text);
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")" + texts);
    }

    /** The texts of the shown TextViews under a view; an empty one gives its hint. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) texts.add(shown.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
