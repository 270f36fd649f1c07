// Shared by the xpromo SDK stand-ins: prints each call they receive and keeps it.
package sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Sdk
{
	public static final List<String> calls = new ArrayList<String>();

	public static synchronized void call(String _Name, Object... _Args)
	{
		String l_Call = _Name + Arrays.toString(_Args);
		System.out.println("[sdk] " + l_Call);
		calls.add(l_Call);
	}
}
