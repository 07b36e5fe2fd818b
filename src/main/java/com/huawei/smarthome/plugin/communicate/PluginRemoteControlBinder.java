package com.huawei.smarthome.plugin.communicate;

/**
 * The plug-in side's binder base: the binder the plug-in's service hands the host, taking the
 * host's JSON calls. It is IPluginRemoteControlInterface.Stub under this name; subclasses
 * implement call.
 */
public abstract class PluginRemoteControlBinder extends IPluginRemoteControlInterface.Stub {
}
