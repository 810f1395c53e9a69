// Stand-in for SAL's annotation of what asks for a secure administrator session.
package com.atlassian.sal.api.websudo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface WebSudoRequired {
}
