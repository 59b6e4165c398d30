// Stand-in for React Native's com.facebook.react.ReactHost (not served by any registry here): the
// new-architecture host. The app runs with the new architecture off, so nothing calls it.
package com.facebook.react;

public interface ReactHost {
}
