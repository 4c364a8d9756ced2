package net.prilalio.posonline4s.bean;

/**
 * Event posted with tag "refresh_home_page" when a record changes the home page data.
 */
public class HomePageRefresh {
}
