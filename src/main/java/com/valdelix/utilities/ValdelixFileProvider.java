/*
 * Subclasses FileProvider unchanged, so every behavior comes from the library class.
 */
package com.valdelix.utilities;

import androidx.core.content.FileProvider;

public class ValdelixFileProvider extends FileProvider {
}
