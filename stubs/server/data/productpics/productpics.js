{
  "cdn_refresh": "20261201",
  "list": [
    {"keyword": "shirt", "title": "衬衫实拍", "items": 4},
    {"keyword": "suit", "title": "西装实拍", "items": 3}
  ]
}
