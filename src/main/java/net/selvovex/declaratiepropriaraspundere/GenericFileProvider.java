/*
 * Subclasses the support-library FileProvider with no changes, giving the app its own provider
 * class.
 */
package net.selvovex.declaratiepropriaraspundere;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
