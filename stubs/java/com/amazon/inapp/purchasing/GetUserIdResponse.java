// Stand-in for Amazon IAP: the user id answer (not asked for here).
package com.amazon.inapp.purchasing;

public class GetUserIdResponse
{
}
