// Stand-in for the host's cookbook descriptor (com.dvo.cookn.core.model): the plug-in only hands
// it between the host's own callbacks, so the type alone is needed.
package com.dvo.cookn.core.model;

public class CookBookDescriptor {
}
