/*
 * Stand-in for the SDK's servers (link API, app config, feedback), written for tests and runs:
 * the data that StubServer starts from. Plugins (GET plugins/{key}), the partner catalog
 * (GET link/v1/link-items) and the app config (GET .json: error messages with their screens, and
 * the permissions that the consent text is built from).
 */
package stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser

internal object StubData {
    /** Plugin key -> ClientInfo. `update-pay-distribution` allows the success screen's update button. */
    val plugins: JsonObject = JsonParser.parseString("""{
      "demo-plugin": {"client": "client-demo", "company_name": "Demo Lending",
        "permissions": ["identity", "income", "employment", "pay_distribution", "update-pay-distribution"]},
      "basic-plugin": {"client": "client-basic", "company_name": "Basic Payroll",
        "permissions": ["identity", "income"]}
    }""").asJsonObject

    /**
     * Partner id -> Institution (without its id). Every partner logs in with the keys `username`
     * and `password`; fields without `item_type` get "text" when served.
     */
    val partners: JsonObject = JsonParser.parseString("""{
      "acme": {"name": "Acme Corp", "long_name": "Acme Corporation", "type": "payroll",
        "category": "company", "integration": "acme", "login_url": "https://acme.example/login-help",
        "features": {"pay_distribution_write": {"supported": true}},
        "auth_requirements": {
          "username": {"type": "text", "label": "Username", "order": 1},
          "password": {"type": "password", "label": "Password", "order": 2}}},
      "northwind": {"name": "Northwind Traders", "long_name": "Northwind Traders Inc.", "type": "employer",
        "category": "company", "integration": "northwind", "login_url": "https://northwind.example/login-help",
        "features": {"pay_distribution_write": {"supported": true}},
        "auth_requirements": {
          "username": {"type": "email", "label": "Email", "order": 1},
          "password": {"type": "password", "label": "Password", "order": 2},
          "phone": {"type": "tel", "label": "Phone number", "order": 3},
          "region": {"type": "select", "label": "Region", "order": 4, "values": {
            "us_east": {"value": "US East", "order": 1}, "us_west": {"value": "US West", "order": 2}}},
          "employee_id": {"type": "text", "label": "Employee ID", "order": 5, "show_when": {"region": ["us_west"]}},
          "security_image": {"type": "select", "label": "Security image", "order": 6, "item_type": "image", "values": {
            "anchor": {"value": "Anchor", "order": 1, "image": "security/anchor.png"},
            "lighthouse": {"value": "Lighthouse", "order": 2, "image": "security/lighthouse.png"}}}}},
      "initech": {"name": "Initech", "long_name": "Initech Software", "type": "employer",
        "category": "company", "integration": "initech",
        "features": {"pay_distribution_write": {"supported": false}},
        "auth_requirements": {
          "username": {"type": "text", "label": "Employee number", "order": 1},
          "password": {"type": "password", "label": "PIN", "order": 2}}},
      "globex": {"name": "Globex", "long_name": "Globex Corporation", "type": "employer",
        "category": "company", "integration": "globex", "is_disabled": true,
        "auth_requirements": {
          "username": {"type": "text", "label": "Username", "order": 1},
          "password": {"type": "password", "label": "Password", "order": 2}}},
      "gigmarket_downtown": {"name": "GigMarket Downtown", "type": "employer",
        "category": "company", "integration": "gigmarket_stores",
        "auth_requirements": {
          "username": {"type": "text", "label": "Store login", "order": 1},
          "password": {"type": "password", "label": "Password", "order": 2}}},
      "gigmarket_airport": {"name": "GigMarket Airport", "type": "employer",
        "category": "company", "integration": "gigmarket_stores",
        "auth_requirements": {
          "username": {"type": "text", "label": "Store login", "order": 1},
          "password": {"type": "password", "label": "Password", "order": 2}}},
      "rideshare": {"name": "RideShare", "long_name": "RideShare Drivers", "type": "gig",
        "category": "platform", "integration": "rideshare", "login_url": "https://rideshare.example/login-help",
        "auth_requirements": {
          "username": {"type": "email", "label": "Email", "order": 1},
          "password": {"type": "password", "label": "Password", "order": 2}}},
      "deliverco": {"name": "DeliverCo", "long_name": "DeliverCo Couriers", "type": "gig",
        "category": "platform", "integration": "deliverco",
        "auth_requirements": {
          "username": {"type": "tel", "label": "Phone number", "order": 1},
          "password": {"type": "password", "label": "Password", "order": 2}}},
      "gigmarket": {"name": "GigMarket", "long_name": "GigMarket stores", "type": "gig",
        "category": "platform", "integration": "gigmarket", "is_item_list": true,
        "items": {"integration": "gigmarket_stores"}, "auth_requirements": {}}
    }""").asJsonObject

    /** The app config: error code -> ScreenMessage, permission -> Permission. "" is the fallback. */
    val appConfig: JsonObject = JsonParser.parseString("""{
      "errors": {
        "": {"message": "Something went wrong while connecting to ${'$'}partner. Please try again.", "screen": "error"},
        "invalid_credentials": {"message": "The ${'$'}username or ${'$'}password you entered for ${'$'}partner was not accepted.",
          "messageNoPassword": "The ${'$'}username you entered for ${'$'}partner was not accepted.", "screen": "error"},
        "password_expired": {"message": "Your ${'$'}partner ${'$'}password has expired. Set a new one, then connect it to ${'$'}company.",
          "screen": "login"},
        "invalid_mfa": {"message": "The code you entered was not accepted by ${'$'}partner.", "screen": "mfa",
          "buttonText": "Send a new code"},
        "partner_unavailable": {"message": "${'$'}partner is under maintenance. Please try again later.", "screen": "error"}
      },
      "permissions": {
        "identity": {"type": "read", "displayName": "identity", "label": "data", "order": 1},
        "income": {"type": "read", "displayName": "income", "label": "data", "order": 1},
        "employment": {"type": "read", "displayName": "employment", "label": "data", "order": 1},
        "pay_distribution": {"type": "update", "displayName": "pay distribution", "label": "settings", "order": 2}
      }
    }""").asJsonObject
}
