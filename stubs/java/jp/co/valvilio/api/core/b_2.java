// Stand-in for the outside API core library's token-carrying request interface under its obfuscated
// name b_2; it plays the same role as TokenRequest, so it is one.
package jp.co.valvilio.api.core;

public interface b_2 extends TokenRequest {
}
