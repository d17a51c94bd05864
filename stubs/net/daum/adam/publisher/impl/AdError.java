// Stand-in for the Daum Ad@m SDK's AdError: the type OnAdFailedListener names.
package net.daum.adam.publisher.impl;

public enum AdError {
}
