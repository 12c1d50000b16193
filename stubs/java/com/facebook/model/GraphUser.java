// Stand-in for the Facebook SDK 3.x GraphUser.
package com.facebook.model;

import java.util.Map;

public interface GraphUser {
    String getId();

    String getFirstName();

    String getLastName();

    String getBirthday();

    Map<String, Object> asMap();
}
