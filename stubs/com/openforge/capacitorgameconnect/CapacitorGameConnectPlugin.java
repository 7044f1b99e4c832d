// Stand-in for the game-services sign-in plugin, whose own code needs Google Play Games: a plain
// plugin under its Capacitor name, registered as the app registers it, with no methods.
package com.openforge.capacitorgameconnect;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "CapacitorGameConnect")
public class CapacitorGameConnectPlugin extends Plugin {
}
