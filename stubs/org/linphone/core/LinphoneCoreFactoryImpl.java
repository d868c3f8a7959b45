// Stand-in for the linphone SDK (org.linphone.core): the factory's implementation class.
package org.linphone.core;

public class LinphoneCoreFactoryImpl extends LinphoneCoreFactory {
}
