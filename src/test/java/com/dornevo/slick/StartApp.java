package com.dornevo.slick;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as a phone's home screen would, and prints the started activity's
 * class and the text its window shows. A runner, not a test: README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  /** Starts the activity of the package's launch intent. */
  static Activity launch() throws ClassNotFoundException {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /** The text of every TextView in the view's tree. */
  static String text(View view) {
    if (view instanceof TextView) {
      return ((TextView) view).getText().toString();
    }
    StringBuilder text = new StringBuilder();
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        text.append(text(group.getChildAt(i)));
      }
    }
    return text.toString();
  }

  @Test
  public void start() throws ClassNotFoundException {
    Activity activity = launch();
    System.out.println(activity.getClass().getName());
    System.out.println(text(activity.findViewById(android.R.id.content)));
  }
}
