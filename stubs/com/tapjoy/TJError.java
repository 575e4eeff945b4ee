// Stand-in for Tapjoy's request error: only used as a callback parameter type (requests here succeed).
package com.tapjoy;

public class TJError {
}
