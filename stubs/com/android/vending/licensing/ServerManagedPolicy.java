// Stand-in for the licence library's ServerManagedPolicy: holds nothing, the stand-in checker always refuses.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
