// Stand-in for Active Objects' ActiveObjects service: the plug-in only reads the class loader of its class.
package com.atlassian.activeobjects.external;

public class ActiveObjects {
}
