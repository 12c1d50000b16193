/*
 * Turns a server-described "Collection" control into either a two-column product grid or a
 * full-width event list, and hands any other asset to the base collection widget. prepareWidget
 * parses the control's rows into Product objects with getProducts, picks an adapter that binds
 * them to recycled row views, and makes each item click run that product's action. An
 * EndlessScroll listener fetches the next page as the list nears its end, feeds the parsed
 * products back through getProducts into the same adapter, and takes the following page URL from
 * the response. When the page has a custom scroll view, a touch listener decides for each gesture
 * whether that outer view or the list handles the drag.
 */
package com.syleria.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysavio.meat.AppSession;
import com.cysavio.meat.BBAnalytics;
import com.cysavio.meat.RequestHandler;
import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.components.CustomScrollView;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.utils.BBLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syleria.BBGridView;
import com.syleria.MainApplication;
import com.syleria.R;
import com.syleria.util.BasicUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class Collection extends com.cysavio.meat.widgets.Collection {
	
	/**
	 * Cached child views of one inflated row, kept in the row's tag so a recycled row skips the
	 * findViewById lookups; the event list fills only productName and image.
	 */
	protected static class ProductHolder {
		View container;
		TextView productName;
		TextView listPrice;
		TextView salePrice;
		TextView offer;
		TextView category;
		ImageView image;
	}

	/**
	 * One entry parsed from a widget object in getProducts; fields the JSON lacks stay null, offer
	 * stays 0 and isEventsProduct stays false.
	 */
	private static class Product {
		private JsonObject action;
		private String productName;
		private String listPrice;
		private String salePrice;
		private String imageUrl;
		private int offer;
		private String category;
		private String bannerUrl;

        private boolean isEventsProduct = false;

		private JsonObject getAction() {
			return action;
		}
		
		private void setAction(JsonObject action) {
			this.action = action;
		}
		
		private String getProductName() {
			return productName;
		}

		/**
		 * HTML entities in the title are decoded, so "&amp;" is shown as "&".
		 */
		private void setProductName(String productName) {
			this.productName = StringEscapeUtils.unescapeHtml4(productName);
		}

		private String getListPrice() {
			return listPrice;
		}

		private void setListPrice(String listPrice) {
			this.listPrice = listPrice;
		}

		private String getSalePrice() {
			return salePrice;
		}

		private void setSalePrice(String salePrice) {
			this.salePrice = salePrice;
		}

		private int getOffer() {
			return offer;
		}

		private void setOffer(int offer) {
			this.offer = offer;
		}

		private String getImageUrl() {
			return imageUrl;
		}

		private void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		private String getCategory() {
			return category;
		}

		private void setCategory(String category) {
			// Decoded like the title, so entities in category names show as plain characters.
			this.category = StringEscapeUtils.unescapeHtml4(category);
		}

		public String getBannerUrl() {
			return bannerUrl;
		}
		
		public void setBannerUrl(String url) {
			this.bannerUrl = url;
		}

        public void setEventsProduct(boolean isEventsProduct) {
            this.isEventsProduct = isEventsProduct;
        }

        public boolean isEventsProduct() {
            return this.isEventsProduct;
        }

		
	}

   /**
    * Binds products to product_grid_item views for the grid; products is the list passed to the
    * ArrayAdapter constructor, which ArrayAdapter uses as its backing store, so items added later
    * through add() are visible here too.
    */
   private class ProductGridAdapter extends ArrayAdapter {
        private int buffer;
        BasePageActivity ctx;
        List<Product> products;



        public ProductGridAdapter(BasePageActivity context, int layoutResourceId, List objects) {
            super(context, layoutResourceId,objects);

            ctx = context;
            products = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ProductHolder holder;

            // A view is inflated only when no recycled row is offered; the strike-through flag on
            // the list price is set once here and survives recycling.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.product_grid_item, null);

                holder = new ProductHolder();
                holder.container = v;
                holder.productName = (TextView) v.findViewById(R.id.product_name);
                holder.listPrice = (TextView) v.findViewById(R.id.listPrice);
                holder.listPrice.setPaintFlags(holder.listPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.salePrice = (TextView) v.findViewById(R.id.salePrice);
                holder.offer = (TextView) v.findViewById(R.id.offer);
                holder.category = (TextView) v.findViewById(R.id.category_name);
                holder.image = (ImageView) v.findViewById(R.id.image);

                v.setTag(holder);
            } else {
                holder = (ProductHolder) v.getTag();
            }

            Product product = products.get(position);
            if (product != null) {
            	
            	holder.productName.setText(product.getProductName());
            	holder.listPrice.setText(product.getListPrice());
            	holder.salePrice.setText(product.getSalePrice());

                // Builds two lines, the save label and the percentage, and styles only the
                // percentage; if the label resource reads "Save", the text is "Save\n25%" and the
                // span covers indices 5 to 8.
                String save = ctx.getString(R.string.save) + "\n";
                String pct = product.getOffer() + "%";
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(save);
                ssb.append(pct);
                ssb.setSpan(new TextAppearanceSpan(ctx, R.style.OfferLabelPercentage),
                        save.length(), save.length() + pct.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            	holder.offer.setText(ssb);
            	holder.category.setText(product.getCategory());

				// The size comes from the image's layout params; MATCH_PARENT and WRAP_CONTENT are
				// negative, so only fixed pixel sizes lead to a resize, and otherwise Picasso
				// loads the image at its own size.
				int desiredHeight = 0;
				int desiredWidth = 0;
				ViewGroup.LayoutParams params = holder.image.getLayoutParams();
				if(params != null) {
					desiredHeight = params.height;
					desiredWidth = params.width;
				}

				// An IllegalArgumentException while building the image request is only logged, so
				// the failure stays confined to this row's image.
				try {
					if(desiredHeight > 0 && desiredWidth > 0) {
						if (!TextUtils.isEmpty(product.getImageUrl())) {
							Picasso.with(ctx.getApplicationContext())
									.load(product.getImageUrl())
									.resize(desiredWidth, desiredHeight)
									.into(holder.image);
							Picasso.with(ctx.getApplicationContext());
						}
					} else {
						if (!TextUtils.isEmpty(product.getImageUrl())) {
							Picasso.with(ctx.getApplicationContext())
									.load(product.getImageUrl())
									.into(holder.image);
						}
					}
				} catch(IllegalArgumentException e) {
					BBLog.e("Illegal argument when building Picasso image");
				}
            } else {
             	// A missing product clears every text field and shows the app icon, so no values
             	// linger from the row this view showed before.
             	holder.productName.setText("");
            	holder.listPrice.setText("");
            	holder.salePrice.setText("");
            	holder.offer.setText("");
            	holder.category.setText("");
                holder.image.setImageResource(R.drawable.app_icon);

            }

            if(product.isEventsProduct()){

                changeToEventsStyle(v, holder.offer, holder.salePrice, holder.category, ctx);
            }

            return v;
        }


        /**
         * Restyles a grid cell for an events product: it hides the category, grays the cell and
         * the offer box, and colours the price orange.
         */
        private void changeToEventsStyle(View v, TextView offerBox, TextView price, TextView category, Context ctx){

            category.setVisibility(View.GONE);
            v.setBackgroundResource(R.color.product_grid_background_gray);
            offerBox.setBackgroundResource(R.drawable.offer_background_gray);
            price.setTextColor(ctx.getResources().getColor(R.color.product_grid_price_orange));
        }

    }
   
   /**
    * Binds products to event_row views that show only a title and an image; each image is scaled
    * to _desiredImageWidth when that is nonzero.
    */
   private class EventListAdapter extends ArrayAdapter {
	   BasePageActivity ctx;
		List<Product> products;
		/**
		 * Zero, the default left by the three-argument constructor, means images load at their own
		 * size.
		 */
		int _desiredImageWidth;


		public EventListAdapter(BasePageActivity context, int layoutResourceId, List objects) {
		   super(context, layoutResourceId,objects);

		   ctx = context;
		   products = objects;
		}

		public EventListAdapter(BasePageActivity context, int layoutResourceId, List objects,int desiredImageWidth) {
			   super(context, layoutResourceId,objects);

			   ctx = context;
			   products = objects;
			   _desiredImageWidth = desiredImageWidth;
			}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		   View v = convertView;
		   ProductHolder holder;
   
		   if (v == null) {
			   LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					   Context.LAYOUT_INFLATER_SERVICE);
			   v = vi.inflate(R.layout.event_row, null);
			   
			   holder = new ProductHolder();
			   holder.productName = (TextView) v.findViewById(R.id.title);
			   holder.image = (ImageView) v.findViewById(R.id.image);
			   
			   v.setTag(holder);
		   } else {
			   holder = (ProductHolder) v.getTag();
		   }
   
		   Product product = products.get(position);
		   if (product != null) {
				holder.productName.setText(product.getProductName());
				if(!TextUtils.isEmpty(product.getImageUrl())){
					
					try {
						// With a width set, ScaleTransformation fits the bitmap to that width; in
						// both cases event_placeholder shows while the image loads.
						if(_desiredImageWidth != 0)
							Picasso.with(ctx).load(product.getImageUrl()).placeholder(R.drawable.event_placeholder).transform(new ScaleTransformation(_desiredImageWidth)).into(holder.image);
			        	else
			        		Picasso.with(ctx).load(product.getImageUrl()).placeholder(R.drawable.event_placeholder).into(holder.image);
			        } catch(IllegalArgumentException e) {
			        	BBLog.e("Illegal argument when attempting Picasso image build");
			        }
				 
				}
		   } else {
				holder.productName.setText(""); 
				holder.image.setImageResource(R.drawable.app_icon);
		   }


		   return v;
		}
   
   }

   
   
	/**
	 * Spacing in pixels between grid cells, and the grid's fixed column count.
	 */
	private final int GRID_VIEW_HORIZONTAL_SPACING = 15;
	private final int GRID_VIEW_VERTICAL_SPACING = 15;
	private final int GRID_VIEW_NUM_COLUMNS = 2;
	
	/**
	 * Drag state for the direction test; being static, it is shared by every Collection's touch
	 * listener and reset on each ACTION_DOWN.
	 */
	private static float xDistance, yDistance, lastX, lastY;

   /**
    * Returns the built grid or list, or the base widget's view when the asset is neither of the
    * two handled here.
    */
   @Override
   public View prepareWidget(final BasePageActivity meat_activity, ViewGroup layout, JsonObject controlObj) throws Exception {
	    View view = null;
	  
		// Controls without a recognised "asset" fall back to the base collection widget. Recognised
		// assets are "ProductGridCollection" and "EventListCollection", compared without case.
		String asset = controlObj.has("asset") ? controlObj.get("asset").getAsString() : "";
		if (!asset.equalsIgnoreCase("ProductGridCollection") && !asset.equalsIgnoreCase("EventListCollection")) {
			view = super.prepareWidget(meat_activity, layout, controlObj);
		} else {
			ArrayAdapter adapter = null;
		    AbsListView grid = null;
		    
		    // The first page comes from this control itself; no adapter exists yet, so getProducts
		    // only returns the list.
		    final List<Product> products = getProducts(controlObj, null);
			if (controlObj.get("asset").getAsString().equalsIgnoreCase("ProductGridCollection")) {
					
					// The grid uses fixed spacing and two columns; the event list in the other
					// branch gets the screen width in pixels so each image spans a row.
					grid = new BBGridView (meat_activity);
					view = grid;
					((GridView)grid).setHorizontalSpacing(GRID_VIEW_HORIZONTAL_SPACING);
					((GridView)grid).setVerticalSpacing(GRID_VIEW_VERTICAL_SPACING);
					((GridView)grid).setNumColumns(GRID_VIEW_NUM_COLUMNS);
	
					adapter = new ProductGridAdapter(meat_activity,
							R.layout.product_grid_row, products);
		
			
			}
			else if (controlObj.has("asset") && controlObj.get("asset").getAsString().equalsIgnoreCase("EventListCollection")) {
				grid = new ListView (meat_activity);
				view = grid;
			
				DisplayMetrics displaymetrics = new DisplayMetrics();
			    meat_activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

				adapter = new EventListAdapter(meat_activity,
						R.layout.event_row, products,displaymetrics.widthPixels);
			}
			
			// grid is set here, because this branch is reached only when the asset matched one of
			// the two names checked above.
			grid.setAdapter(adapter);
		
			ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			grid.setLayoutParams(params);
			
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				public void onItemClick(AdapterView<?> parent, View itemView, int pos,
						long id) {
					// processAction is given a throwaway View, which performClick then fires so
					// the product's action runs; the tapped product's banner URL, when nonempty,
					// is also stored in MainApplication.sBannerUrl.
					View tempView = new View(meat_activity);
					
					StandardWidgetsHandler.processAction(meat_activity, tempView, products.get(pos).getAction());
					tempView.performClick();
						
					if (!TextUtils.isEmpty(products.get(pos).getBannerUrl())){
	                        MainApplication.sBannerUrl = products.get(pos).getBannerUrl();
					}
				}
			});
			
			
			// A null pagination URL means no further pages; otherwise the relative path is made
			// absolute with the app base URL, and EndlessScroll gets a threshold of 8 items.
			String pagination = null;
			
			if(controlObj.has("pagination")){
			    pagination = RequestHandler.addBaseUrl(meat_activity.getString(R.string.bbmeat_app_base_url), controlObj.get("pagination").getAsString());
			}
			grid.setOnScrollListener(new EndlessScroll(meat_activity, 8, pagination,adapter));
			
            // The outer scroll container is looked up only when the page layout exists; without it
            // no touch listener is set.
            final CustomScrollView csv;
            if(meat_activity.getPageLayout() != null) {
                csv = (CustomScrollView)meat_activity.getPageLayout().findViewById(R.id.bbmeat_scrolling_widget_container);
            } else {
                csv = null;
            }

			if(csv != null) {
				// Let the outer scroll view take horizontal drags, keep vertical ones in the list
				grid.setOnTouchListener(new View.OnTouchListener() {
					
					public boolean onTouch(View v,
							MotionEvent ev) {
						// Deltas are summed as absolute values on each axis since ACTION_DOWN, so
						// the test compares path length, not net displacement: moves of (+10, +3)
						// then (-10, +3) give xDistance 20 and yDistance 6, so the outer view may
						// intercept.
						final int action = ev.getAction();
						switch (action) {
						   case MotionEvent.ACTION_DOWN: {
							   xDistance = yDistance = 0f;    
							   lastX = ev.getX();
							   lastY = ev.getY();
							   csv.requestDisallowInterceptTouchEvent(true);
							   break;
						   }
						   case MotionEvent.ACTION_MOVE: {
						       final float curX = ev.getX();
						       final float curY = ev.getY();
						       xDistance += Math.abs(curX - lastX);
						       yDistance += Math.abs(curY - lastY);
						       lastX = curX;
						       lastY = curY;
						       if(xDistance > yDistance){
									csv.requestDisallowInterceptTouchEvent(false);
									break;
						       }
						       csv.requestDisallowInterceptTouchEvent(true);   
						       break;
						   }
						   case MotionEvent.ACTION_SCROLL:
								   csv.requestDisallowInterceptTouchEvent(true);
								   break;
						   case MotionEvent.ACTION_UP:
							   if(xDistance > yDistance){
									csv.requestDisallowInterceptTouchEvent(false);
									break;
						       }
						       csv.requestDisallowInterceptTouchEvent(true);
						}
						// Returning false leaves the event unconsumed, so the list still scrolls
						// and handles clicks itself.
						return false;
					}
				});
			}
		}

		
		return view;
	}


	/**
	 * Flattens control.rows[*].widgets[*] into Products in order; when an adapter is given, each
	 * product is also appended to it and one notifyDataSetChanged follows the loop. A missing rows
	 * or widgets array ends in an exception.
	 */
	public List<Product> getProducts(JsonObject control, ArrayAdapter adapter) {
		List<Product> products = new ArrayList<Product>();
		
		for(JsonElement je: control.getAsJsonArray("rows")) {
			for(JsonElement jw: je.getAsJsonObject().getAsJsonArray("widgets")) {
				JsonObject jo = jw.getAsJsonObject();
				Product product = new Product();

					// The image URL is the "src" of the second element of the "image" array, and
					// "imageSource" is read the same way when "image" is absent.
					if(jo.has("image")) {
						product.setImageUrl(jo.getAsJsonArray("image").get(1).getAsJsonObject().get("src").getAsString());
					} else if(jo.has("imageSource")) {
				        product.setImageUrl(jo.getAsJsonArray("imageSource").get(1).getAsJsonObject().get("src").getAsString());
					}
					if(jo.has("listPrice")) product.setListPrice(jo.get("listPrice").getAsString());
					if(jo.has("salePrice")) product.setSalePrice(jo.get("salePrice").getAsString());
					if(jo.has("title")) product.setProductName(jo.get("title").getAsString());
			        if(jo.has("category")) product.setCategory(jo.get("category").getAsString());
			        
			        if(jo.has("banner_url")) product.setBannerUrl(jo.get("banner_url").getAsString());
			        
			        // The saving percentage is derived only when both prices exist; a -1 result
			        // from BasicUtil leaves offer at its default 0, which the grid then shows as
			        // 0%.
			        if(jo.has("listPrice") && jo.has("salePrice")) {

			        	int offer = BasicUtil.getSavedPercentage(jo.get("listPrice").getAsString(), jo.get("salePrice").getAsString());
			        	if (offer != -1) {
			        		product.setOffer(offer);
			        	}
			        }
			        
			        if(jo.has("action")){
			        	product.setAction(jo.has("action")?jo.getAsJsonObject("action"):null);
			        }

			        if(jo.has("isEventsProduct")){
                        product.setEventsProduct(jo.has("isEventsProduct")?jo.get("isEventsProduct").getAsBoolean():false);
					}

			        products.add(product);
			        if(adapter != null) {
			        	adapter.add(product);
			        }
			}
		}
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		return products;
	}
	

	
	/**
	 * Loads further pages as the user scrolls: once the remaining items drop to the threshold it
	 * requests the pagination URL, appends the returned Collection rows to the adapter, and adopts
	 * any BaseTrigger target as the next URL, with loading keeping a second request from being
	 * queued while one is pending.
	 */
	public class EndlessScroll implements AbsListView.OnScrollListener {
        // The minimum threshold of remaining items (and minimum visible items)
        private int visibleThreshold = 5;
        private int currentPage = 0;
        private int previousTotal = 0;
        // Has the load been triggered yet?
        private boolean loading = false;
        // Context used for requests, analytics and resources
        private Context ctx;
        
        private ArrayAdapter adapter;
        
        /**
         * URL of the next page; null stops paging, and it is cleared on every response or error
         * until a BaseTrigger row supplies another.
         */
        private String pagination = null;


        
        public EndlessScroll(Context ctx, int visibleThreshold, String pagination, ArrayAdapter adapter) {
            this.ctx = ctx;
            this.visibleThreshold = visibleThreshold;
            this.adapter = adapter;
            this.pagination = pagination;
        }
        
        /**
         * Keeps the default threshold of 5 and sets no adapter.
         */
        public EndlessScroll(Context ctx, String pagination) {
            this.ctx = ctx;
            this.pagination = pagination;
        }
       

        /**
         * Example with threshold 8: 20 items with 6 visible from index 6 give 20 - 6 = 14, which
         * is not above 8 + 6 = 14, so the next page loads.
         */
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Don't do anything if we have no where else to go...
            if (this.pagination != null && !loading && (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {
                int method = Request.Method.GET;
                Map<String, String> headers = new HashMap<String, String>(1);
                Map<String, String> params = new HashMap<String, String>(1);
                headers.put("Accept", "android-framework/json");

                // HTML-escaped ampersands in the stored URL are restored before it is requested.
                this.pagination = pagination.replaceAll("&amp;", "&");

                // Set before queueing, so scroll callbacks that arrive before the reply do not
                // queue a second request.
                loading = true;
                AppSession.getInstance(ctx).mRequestQueue.add(new RequestHandler.BBRequest(method, pagination, headers, params, 
                        new com.android.volley.Response.Listener<NetworkResponse>() {
                        public void onResponse(NetworkResponse response) {

                            pagination = null;
                            String responseBody = null;
                            try {
                                // The body is decoded with the charset from the response headers,
                                // falling back to the platform default if that charset is
                                // unsupported.
                                responseBody = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                            } catch (UnsupportedEncodingException e) {
                                responseBody = new String(response.data);
                            }

                            JsonObject element = new JsonParser().parse(responseBody).getAsJsonObject();

                            //analytics
                            if(element.has("title")){
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("id", element.get("title").getAsString());
                                BBAnalytics.getInstance(ctx).sendEvent("Category_LoadMore", params);
                            } else {
                                BBAnalytics.getInstance(ctx).sendEvent("Category_LoadMore");
                            }
                           // Only the first section's rows are read; each "Collection" row is
                           // parsed straight into the adapter, and a "BaseTrigger" row's action
                           // target becomes the next page URL.
                           JsonArray controls = element.getAsJsonArray("sections");
                           JsonArray rows = controls.get(0).getAsJsonObject().getAsJsonArray("rows");
                            // With notify-on-change enabled, each adapter.add inside getProducts
                            // refreshes the list at once.
                            adapter.setNotifyOnChange(true);
                            for(JsonElement jel : rows){
                            	JsonObject control = jel.getAsJsonObject();
                              if (control.get("type").getAsString().equals("Collection")) {
                                  getProducts(control, adapter);
                              } else if(control.get("type").getAsString().equals("BaseTrigger")) {
                            	  
                            	pagination = RequestHandler.addBaseUrl(ctx.getString(R.string.bbmeat_app_base_url), control.getAsJsonObject("action").get("target").getAsString());
                                  
                              }
                            }
                            loading = false;
                        }
                    }, new Response.ErrorListener() {

                        public void onErrorResponse(VolleyError error) {
                            // A failed request clears the URL, so no further page is tried after
                            // an error.
                            loading = false;
                            pagination = null;
                        }
                    }, Request.Priority.NORMAL, Integer.valueOf(ctx.getResources().getInteger(R.integer.default_network_timeout_ms)), Integer.valueOf(ctx.getResources().getInteger(R.integer.default_network_retry_count))));
            }
        }

        
        

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			//empty
		}
    }
		
	    /**
	     * Picasso transformation that scales each bitmap to the width given at construction, with
	     * the height following the source's aspect ratio.
	     */
	    public class ScaleTransformation implements Transformation {
	
			private int desiredWidth = 0;
			
			public ScaleTransformation(int desiredWidth) {
			
				this.desiredWidth = desiredWidth;
				
			}
			
	        /**
	         * Scales the bitmap to the desired width, keeping its aspect ratio.
	         */
	        public Bitmap transform(Bitmap source) {
	            int sourceWidth = source.getWidth();
	            // Example: a desiredWidth of 1080 on a 540x300 source gives a scaleFactor of 2.0
	            // and a height of 600.
	            float scaleFactor = (float) desiredWidth / sourceWidth;
	            int desiredHeight = Math.round(source.getHeight() * scaleFactor);
	           
	            Bitmap result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, true);
	           
	            if (result != source) {
	                /*
	                 * If the source bitmap was already the right size, scale
	                 * returns the source.
	                 */
	                source.recycle();
	            }
	            return result;
	        }
	   
	        /**
	         * Picasso uses this key to identify the transformation in its cache; the key does not
	         * include the width.
	         */
	        public String key() {
	            return "ScaleTransformation - using width as the only criterion";
	        }
	    }
}
