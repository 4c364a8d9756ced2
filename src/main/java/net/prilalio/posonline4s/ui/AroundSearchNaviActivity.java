/*
 * Declares an empty activity that only inherits BaseActivity's behaviour.
 */
package net.prilalio.posonline4s.ui;

public class AroundSearchNaviActivity extends BaseActivity{
}
