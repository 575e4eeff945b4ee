// Stand-in for Tapjoy's purchase/reward action request: only used as a callback parameter type.
package com.tapjoy;

public interface TJActionRequest {
}
