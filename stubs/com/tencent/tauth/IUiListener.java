// Stand-in for the QQ SDK (not served by any registry here): the listener that shareToQQ takes.
// Once the share is handed to the QQ app this stand-in has nothing to report, so it has no members.
package com.tencent.tauth;

public interface IUiListener {
}
