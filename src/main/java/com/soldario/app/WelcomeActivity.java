/*
 * Declares WelcomeActivity as a BaseActivity subclass with no members of its own.
 */
package com.soldario.app;

import sollemex.library.ui.base.BaseActivity;

public class WelcomeActivity extends BaseActivity {

}
