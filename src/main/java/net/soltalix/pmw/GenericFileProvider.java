/*
 * Subclasses the support FileProvider without changes, giving the app a provider class of its own.
 */
package net.soltalix.pmw;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
