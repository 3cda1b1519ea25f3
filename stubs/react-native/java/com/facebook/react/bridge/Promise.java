/* Stand-in for React Native's Promise: the answer a module method gives back to JS. */
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);

    void reject(String code, String message);
}
