/*
 * Accepts only regular files whose names do not start with a dot.
 */
package kz.garravan.util;

import java.io.File;
import java.io.FileFilter;

final class VisibleFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        String name = file.getName();
        return file.isFile() && !name.startsWith(".");
    }
}
