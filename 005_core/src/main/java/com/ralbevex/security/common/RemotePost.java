/*
 * Posts an encrypted parameter map to another server and reads its encrypted answer; the same
 * service as the core SecurityRemotePost under the name the tools use.
 */
package com.ralbevex.security.common;

import com.ralbevex.cs.core.util.SecurityRemotePost;

public class RemotePost extends SecurityRemotePost {
}
