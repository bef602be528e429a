/*
 * Describes one permission: its system name, its prompt text and how a confirmation is recorded.
 */
package com.evlerio.common.permission;

public interface PermissionSpec {
    String getPermissionName();

    String getPromptText();

    void markConfirmed();
}
