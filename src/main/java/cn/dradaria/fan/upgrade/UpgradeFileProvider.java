/*
 * Exposes app files through FileProvider's behaviour, with nothing added.
 */
package cn.dradaria.fan.upgrade;

import androidx.core.content.FileProvider;

public class UpgradeFileProvider extends FileProvider {

    //前置条件：使用FileProvider使用<provider>标签，在AndroidManifest中进行声明


}
