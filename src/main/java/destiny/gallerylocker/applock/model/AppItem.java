/*
 * An entry in the app list, either an installed package backed by its PackageItemInfo or a
 * title-only row with an empty package name. Items sort by sortOrder, then enabled state, then
 * title. Equality and hashing use the package name when there is one and the title otherwise. Icon
 * and label are loaded lazily from a PackageManager and then cached.
 */
package destiny.gallerylocker.applock.model;

import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppItem implements Comparable {
    public boolean enabled = true;
    public final String packageName;
    public String title;

    private final PackageItemInfo itemInfo;
    private Drawable icon;
    private final int sortOrder;

    /**
     * The empty package name makes hasPackageName false, so this item is compared and hashed by
     * title.
     */
    public AppItem(String title, int sortOrder) {
        this.title = title;
        this.packageName = "";
        this.itemInfo = null;
        this.sortOrder = sortOrder;
    }

    public AppItem(String title, PackageItemInfo itemInfo, int sortOrder) {
        this.title = title;
        this.itemInfo = itemInfo;
        this.packageName = itemInfo.packageName;
        this.sortOrder = sortOrder;
    }

    /**
     * Higher sortOrder comes first: with this at 2 and other at 1, 1 - 2 = -1 places this first.
     * Next, enabled items come before disabled ones, then titles sort by case-sensitive String
     * order; a null title on either side counts as equal.
     */
    public int compareWith(AppItem other) {
        if (sortOrder != other.sortOrder) {
            return other.sortOrder - sortOrder;
        } else if (enabled != other.enabled) {
            return enabled ? -1 : 1;
        } else if (title != null && other.title != null) {
            return title.compareTo(other.title);
        } else {
            return 0;
        }
    }

    /**
     * The loaded icon is cached; title-only items have no itemInfo and always return null.
     */
    public Drawable getIcon(PackageManager pm) {
        if (icon == null) {
            if (itemInfo != null) {

                icon = itemInfo.loadIcon(pm);
            } else
                return null;

        }
        return icon;
    }

    public boolean hasPackageName() {
        return packageName != null && packageName.length() > 0;
    }

    /**
     * Loads the label only when no title was given, then stores it as the title.
     */
    public String getLabel(PackageManager pm) {
        if (title == null)
            title = (String) itemInfo.loadLabel(pm);

        return title;
    }

    @Override
    public int compareTo(Object another) {
        return compareWith((AppItem) another);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof AppItem))
            return false;
        final AppItem other = (AppItem) obj;

        // A package-backed item never equals a title-only item, even if their titles match.
        if (hasPackageName() != other.hasPackageName())
            return false;

        if (hasPackageName()) {
            return packageName != null && packageName.equals(other.packageName);
        } else {
            return title != null && title.equals(other.title);
        }
    }

    @Override
    public int hashCode() {
        // The different prefixes keep hashes consistent with equals, which compares by package or
        // by title.
        if (hasPackageName())
            return ("bypkgname" + packageName).hashCode();
        else
            return ("bytitle" + title).hashCode();
    }
}
