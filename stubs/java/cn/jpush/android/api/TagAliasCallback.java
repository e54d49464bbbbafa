package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush push SDK's alias callback (the push service itself can't be had here).
 * code 0 means the alias was accepted.
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
