/*
 * Holds the display options for a promotion view as plain fields with getters, most with setters.
 * The controller bar is switched by presence alone: a non-null ControllerBarConfiguration both
 * turns the bar on and carries its five flags.
 */
package com.zalvovan.uiview.v2;

/**
 * The options PromotionDialog reads. Every option is off by default, which is the plain view that
 * a dialog given no configuration shows.
 */
public class PromotionViewConfiguration {

    public enum ImmersiveMode {
        NONE,
        USE
    }

    /**
     * The five flags are set only by the constructor and have no setters. Changing one means
     * building a new instance and passing it to setControllerBarConfiguration.
     */
    public static class ControllerBarConfiguration {
        private boolean useBack;
        private boolean useForward;
        private boolean useRefresh;
        private boolean useBrowser;
        private boolean useShare;

        public ControllerBarConfiguration(boolean useBack, boolean useForward, boolean useRefresh, boolean useBrowser, boolean useShare) {
            this.useBack = useBack;
            this.useForward = useForward;
            this.useRefresh = useRefresh;
            this.useBrowser = useBrowser;
            this.useShare = useShare;
        }

        public boolean isUseBack() {
            return useBack;
        }

        public boolean isUseForward() {
            return useForward;
        }

        public boolean isUseRefresh() {
            return useRefresh;
        }

        public boolean isUseBrowser() {
            return useBrowser;
        }

        public boolean isUseShare() {
            return useShare;
        }
    }

    /**
     * Starts as NONE. The boolean options below start false and the stroke color starts null.
     */
    private ImmersiveMode useImmersiveSticky = ImmersiveMode.NONE;
    private ControllerBarConfiguration controllerBarConfiguration;
    private boolean useTitleBar;
    private boolean useDim;
    private boolean useFloatingBackButton;
    private boolean useProgressBar;
    private String strokeColor;

    public ImmersiveMode getUseImmersiveSticky() {
        return useImmersiveSticky;
    }

    /**
     * The controller bar is shown when it has its options; null turns it off.
     */
    public boolean isUseControllerBar() {
        return null != controllerBarConfiguration;
    }

    /**
     * Null whenever isUseControllerBar is false, so callers check that first.
     */
    public ControllerBarConfiguration getControllerBarConfiguration() {
        return controllerBarConfiguration;
    }

    public void setControllerBarConfiguration(ControllerBarConfiguration controllerBarConfiguration) {
        this.controllerBarConfiguration = controllerBarConfiguration;
    }

    public boolean isUseTitleBar() {
        return useTitleBar;
    }

    public void setUseTitleBar(boolean useTitleBar) {
        this.useTitleBar = useTitleBar;
    }

    public boolean isUseDim() {
        return useDim;
    }

    public void setUseDim(boolean useDim) {
        this.useDim = useDim;
    }

    public boolean isUseFloatingBackButton() {
        return useFloatingBackButton;
    }

    public void setUseFloatingBackButton(boolean useFloatingBackButton) {
        this.useFloatingBackButton = useFloatingBackButton;
    }

    public boolean isUseProgressBar() {
        return useProgressBar;
    }

    public void setUseProgressBar(boolean useProgressBar) {
        this.useProgressBar = useProgressBar;
    }

    public String getStrokeColor() {
        return strokeColor;
    }
}
