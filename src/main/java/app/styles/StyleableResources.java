/*
 * Holds two int arrays and, for each, constants giving the position of its entries;
 * LoadingImageView_imageAspectRatio, for instance, is 1 and so selects LoadingImageView[1].
 */
package app.styles;

public abstract class StyleableResources {

    public static int[] LoadingImageView = {
            2130903261, 2130903654, 2130903655
    };

    public static int[] SignInButton = {
            2130903199, 2130903339, 2130904071
    };

    public static int LoadingImageView_circleCrop = 0;
    public static int LoadingImageView_imageAspectRatio = 1;
    public static int LoadingImageView_imageAspectRatioAdjust = 2;

    public static int SignInButton_buttonSize = 0;
    public static int SignInButton_colorScheme = 1;
    public static int SignInButton_scopeUris = 2;
}
