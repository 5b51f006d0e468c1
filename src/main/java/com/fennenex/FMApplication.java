package com.fennenex;

import android.app.Application;

public class FMApplication extends Application {
}
