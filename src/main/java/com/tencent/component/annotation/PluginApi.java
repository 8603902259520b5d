package com.tencent.component.annotation;

/**
 * Marks a class or member as API that plugins may use; since is the plugin API level that added it.
 */
public @interface PluginApi {
	int since();
}
