/*
 * Adds nothing to BaseActivity; subclasses get its width and helpers unchanged.
 */
package com.briroza.linjiang;

public class BaseWhiteActivity extends BaseActivity {
}
