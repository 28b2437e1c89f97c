/*
 * Subclasses FileProvider with no added behaviour, giving it its own class name.
 */
package provider;

import androidx.core.content.FileProvider;

public class ShareProvider extends FileProvider {
    public ShareProvider() {
    }
}
