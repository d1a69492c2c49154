// Stand-in for React Native's host activity. The real one loads a JavaScript bundle through
// native libraries that can't run here; this one only shows, in its window, the name of the
// component that it was asked to load.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public abstract class ReactActivity extends Activity {

  /** The name of the main component registered from JavaScript. */
  protected String getMainComponentName() {
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView view = new TextView(this);
    view.setText(getMainComponentName());
    setContentView(view);
  }
}
