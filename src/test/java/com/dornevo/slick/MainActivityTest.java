package com.dornevo.slick;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void launchIntentStartsMainActivityShowingSlick() throws ClassNotFoundException {
    Activity activity = StartApp.launch();

    assertEquals(MainActivity.class, activity.getClass());
    assertEquals("Slick", StartApp.text(activity.findViewById(android.R.id.content)));
  }
}
