/*
 * Plain stand-in for LeanCloud ChatKit's LCChatKit (cn.leancloud.chatkit), a chat service that can't
 * be had here: the single instance holding the profile provider the app hands it.
 */
package cn.leancloud.chatkit;

public final class LCChatKit {

    private static final LCChatKit INSTANCE = new LCChatKit();

    private LCChatProfileProvider profileProvider;

    private LCChatKit() {
    }

    public static LCChatKit getInstance() {
        return INSTANCE;
    }

    public void setProfileProvider(LCChatProfileProvider profileProvider) {
        this.profileProvider = profileProvider;
    }

    public LCChatProfileProvider getProfileProvider() {
        return profileProvider;
    }
}
