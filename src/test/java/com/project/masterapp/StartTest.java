package com.project.masterapp;

import com.project.masterapp.Activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithoutStoredTokenReachesLogin() {
        assertTrue(AppStart.open(AppStart.launch("")) instanceof LoginActivity);
    }
}
