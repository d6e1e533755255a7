/*
 * Maps a service result code string to a Chinese message. Codes 1001 to 1005 have messages; null,
 * empty or any other code gives null.
 */
package com.dortezo.android.common.normal;

public class ResultCodeUtil {

    public static String getResultMsg(String  resultCode ){
        String msg = null;

        if(resultCode==null||"".equals(resultCode)){
            return null;
        }

        if(resultCode.equals("1001")){
            msg ="请求成功";
        }else if(resultCode.equals("1002")){
            msg ="未知错误";
        }else if(resultCode.equals("1003")){
            msg ="需要权限";
        }else if(resultCode.equals("1004")){
            msg ="资源不存在";
        }else if(resultCode.equals("1005")){
            msg ="参数不全";
        }
        // For example, "1004" gives the resource-missing message, while "2000" stays null.
        return msg ;
    }

}
