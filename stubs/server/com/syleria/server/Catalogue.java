// Stand-in for the shop's web server: the catalogue data it serves, read from catalogue.json.
package com.syleria.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

public class Catalogue {
    static final String FILE = "stubs/server/com/syleria/server/catalogue.json";

    Map<String, String> colors;
    List<Category> categories;
    List<Product> products;
    List<Banner> banners;
    List<Banner> events;
    List<Store> stores;
    Customer customer;
    Service service;
    List<Review> reviews;
    Map<String, String> barcodes;

    static class Category { String id, title, color; }

    static class Product {
        String id, title, category, description, color;
        double listPrice, salePrice;
        List<Variation> variations;
    }

    static class Variation {
        String color, size;
        int stock;
        transient Product product;

        String sku() {
            return (product.id + "-" + color + "-" + size).replace(' ', '_');
        }
    }

    static class Banner { String id, title, color, category; }

    static class Store {
        String id, name, zip, phone;
        List<String> address;
        double lat, lng;
    }

    static class Customer {
        String email, password, firstName, lastName;
        List<Map<String, String>> addresses, cards, credits;
    }

    static class Service { String title, phone, email, hours, subject; }

    static class Review {
        String product, author, location, title, text, date;
        int rating;
    }

    static Catalogue load() throws IOException {
        Catalogue c = new Gson().fromJson(Files.readString(Paths.get(FILE)), Catalogue.class);
        for (Product p : c.products) {
            for (Variation v : p.variations) {
                v.product = p;
            }
        }
        return c;
    }

    Product product(String id) {
        for (Product p : products) {
            if (p.id.equals(id)) return p;
        }
        return null;
    }

    Category category(String id) {
        for (Category c : categories) {
            if (c.id.equals(id)) return c;
        }
        return null;
    }

    Variation variation(String sku) {
        for (Product p : products) {
            for (Variation v : p.variations) {
                if (v.sku().equals(sku)) return v;
            }
        }
        return null;
    }

    Store store(String id) {
        for (Store s : stores) {
            if (s.id.equals(id)) return s;
        }
        return null;
    }
}
